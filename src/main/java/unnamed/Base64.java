package unnamed;

public class Base64 {
	
    private Base64() { }

    public static byte[] encode(byte[] input) {
        int length = input.length;
        Base64Encoder encoder = new Base64Encoder();
        // Four output bytes per started group of three. For length 5: 5 / 3 = 1, shifted left by 2
        // gives 4, and the remainder 2 adds 4, for 8.
        int outputSize = length / 3 << 2;
        if (length % 3 > 0)
            outputSize += 4;
        encoder.output = new byte[outputSize];
        encoder.encodeChunk(input, length);
        // Relies on encodeChunk filling the buffer exactly, with no newlines written.
        assert encoder.outputLength == outputSize;
        return encoder.output;
    }

}
