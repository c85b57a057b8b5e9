/*
 * Encodes bytes as 6-bit indices into a 64-entry table, writing four output bytes per three input
 * bytes. A final group of one or two bytes is padded with byte 61. encodeChunk first completes any
 * group left in tailBuffer by an earlier call, then converts whole triples, then the one or two
 * leftover bytes. It writes into an output array the caller must have sized beforehand.
 * lineCharsLeft counts groups until a newline. Because the constructor sets it to -1, each
 * decrement moves it further below zero and no newline is written.
 */
package unnamed;

final class Base64Encoder extends Base64Output {

    /** 位字符标准编码. */
    private static final byte STANDARD_ALPHABET[] = {
            65, 66, 67, 68, 69, 70, 71, 72, 73, 74,
            75, 76, 77, 78, 79, 80, 81, 82, 83, 84,
            85, 86, 87, 88, 89, 90, 97, 98, 99, 100,
            101, 102, 103, 104, 105, 106, 107, 108, 109, 110,
            111, 112, 113, 114, 115, 116, 117, 118, 119, 120,
            121, 122, 48, 49, 50, 51, 52, 53, 54, 55,
            56, 57, 43, 47
    };

    /** 一个URL安全的位字符集  */
    private static final byte URL_SAFE_ALPHABET[] = {
            65, 66, 67, 68, 69, 70, 71, 72, 73, 74,
            75, 76, 77, 78, 79, 80, 81, 82, 83, 84,
            85, 86, 87, 88, 89, 90, 97, 98, 99, 100,
            101, 102, 103, 104, 105, 106, 107, 108, 109, 110,
            111, 112, 113, 114, 115, 116, 117, 118, 119, 120,
            121, 122, 48, 49, 50, 51, 52, 53, 54, 55,
            56, 57, 45, 95
    };

    /**  位字符集 */
    private final byte alphabet[];

    /**  行的间距  */
    private int lineCharsLeft;

    /**  尾随buffer */
    private final byte tailBuffer[];
    private int tailCount;

    /**
     * 构造方法.
     */
    public Base64Encoder() {
        output = null;
        alphabet = STANDARD_ALPHABET;											// std
        // Holds at most two bytes, since three would form a full group.
        tailBuffer = new byte[2];												// 小于3
        tailCount = 0;														// 小于3
        lineCharsLeft = -1;
    }

    /** 行分隔符 */
    private static final byte NEWLINE = 10;

    public final boolean encodeChunk(byte[] input, int length) {
        int tailUsed = 0;
        // 字节的代码转换
        byte[] alphabet = this.alphabet;
        // 字符串缓冲区
        byte[] output = this.output;
        // 行距
        int lineCount = lineCharsLeft;
        int value = -1;
        int inputPos = 0;

        // 先与上次尾随的字节拼成3个byte
        switch (tailCount) {
            // A pending single byte needs two new bytes to form a group, and two pending bytes
            // need one. Without enough input, value stays -1 and nothing is combined.
            case 1:
                if (2 <= length) {
                    value = (tailBuffer[0] & 0xff) << 16 | (input[0] & 0xff) << 8 | input[1] & 0xff;
                    tailCount = 0;
                    inputPos = 2;
                }
                break;
            case 2:
                if (length > 0) {
                    value = (tailBuffer[0] & 0xff) << 16 | (tailBuffer[1] & 0xff) << 8 | input[0] & 0xff;
                    tailCount = 0;
                    inputPos = 1;
                }
                break;
            default:
                break;
        }

        int outputPos;
        if (value != -1) {
            // Splits 24 bits into four 6-bit indices. For example, bytes 1, 2, 3 (0x010203) give
            // indices 0, 16, 8, 3.
            output[0] = alphabet[value >> 18 & 0x3f];
            output[1] = alphabet[value >> 12 & 0x3f];
            output[2] = alphabet[value >> 6 & 0x3f];
            outputPos = 4;
            output[3] = alphabet[value & 0x3f];
            // After a newline the counter resets to 19, giving a newline after every 19 groups (76
            // characters).
            if (--lineCount == 0) {
                outputPos = 5;
                output[4] = NEWLINE;
                lineCount = 19;
            }
        } else {
            outputPos = 0;
        }

        // 每次处理3个byte
        while (inputPos + 3 <= length) {
            int triple = (input[inputPos] & 0xff) << 16 | (input[inputPos + 1] & 0xff) << 8
                    | input[inputPos + 2] & 0xff;
            output[outputPos] = alphabet[triple >> 18 & 0x3f];
            output[outputPos + 1] = alphabet[triple >> 12 & 0x3f];
            output[outputPos + 2] = alphabet[triple >> 6 & 0x3f];
            output[outputPos + 3] = alphabet[triple & 0x3f];
            inputPos += 3;
            outputPos += 4;
            lineCount--;
            if (lineCount == 0) {
                output[outputPos] = NEWLINE;
                outputPos++;
                lineCount = 19;
            }
        }

        // 如果还剩1个byte
        if (inputPos - tailCount == length - 1) {
            byte first;
            int fromTail;
            if (tailCount > 0) {
                first = tailBuffer[0];
                fromTail = 1;
            } else {
                first = input[inputPos];
                inputPos++;
                fromTail = 0;
            }
            // Shifting by 4 pads 8 bits out to 12, giving two indices whose second has four zero
            // low bits. For 0xFF: 0xFF0 gives indices 63 and 48.
            int bits = (first & 0xff) << 4;
            tailCount -= fromTail;
            output[outputPos++] = alphabet[bits >> 6 & 0x3f];
            output[outputPos++] = alphabet[bits & 0x3f];
            // 61 填充字符
            output[outputPos++] = 61;
            output[outputPos++] = 61;
        } else if (inputPos - tailCount == length - 2) {
            // 如果剩余两个byte
            byte first;
            if (tailCount > 1) {
                first = tailBuffer[0];
                tailUsed = 1;
            } else {
                first = input[inputPos];
                inputPos++;
            }
            // The two bytes become 18 bits (first << 10 | second << 2), so three indices are
            // produced, the last with two zero low bits.
            int bits = (first & 0xff) << 10;
            byte second;
            if (tailCount > 0) {
                second = tailBuffer[tailUsed];
                tailUsed++;
            } else {
                second = input[inputPos];
                inputPos++;
            }
            bits = (second & 0xff) << 2 | bits;
            tailCount -= tailUsed;
            output[outputPos++] = alphabet[bits >> 12 & 0x3f];
            output[outputPos++] = alphabet[bits >> 6 & 0x3f];
            output[outputPos++] = alphabet[bits & 0x3f];
            output[outputPos++] = 61;
        }

        assert tailCount == 0;
        assert inputPos == length;
        // Records how many bytes were filled, so the caller can compare this against the size it
        // allocated.
        outputLength = outputPos;
        lineCharsLeft = lineCount;

        return true;
    }

}
