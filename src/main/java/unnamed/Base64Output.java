/*
 * Holds the buffer an encoder writes into and the count of bytes it filled. The caller allocates
 * output before encoding.
 */
package unnamed;

abstract class Base64Output {

    /** 输出byte数组.  */
    public byte[] output;

    /** 输出字符数 */
    public int outputLength;

    /**
     * 构造方法.
     */
    protected Base64Output() {
    }
}
