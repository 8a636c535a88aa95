package dalrivik;

import java.util.Random;

/**
 * 偏移量编解码工具
 *
 * 编码时加入随机因子,解码时还原原始偏移量
 */
public class OffsetCodec {
    public final static Random random = new Random();

    /**
     * 编码函数
     *
     * 算法: code = (offset - r) * 65536 + r,其中 offset > 5 时 r 为 [0, 5) 的随机数,否则 r = 0
     *
     * @param offset 原始偏移量
     * @return 编码后的值,超出范围返回 -1
     */
    public static int encodeCode(int offset) {
        // Zero maps to zero in both directions. Offsets 1 to 5 encode with r = 0, e.g. 3 gives 3 *
        // 65536 = 196608.
        if(offset == 0) {
            return 0;
        } else if(offset >= (1 << 14) || offset < 0) {
            return -1;
        } else {
            int center = offset;
            int r = 0;
            if(offset > 5) {
                // Example: offset 100 with r = 2 gives 98 * 65536 + 2 = 6422530, and decoding
                // gives 98 + 2 = 100. Offsets below 2^14 keep the code below 2^30, the decoder's
                // limit.
                r = random.nextInt(5);
                center = center - r;
            }

            return center * 65536 + r;
        }
    }

    /**
     * 解码函数
     *
     * @param code 编码后的值
     * @return 原始偏移量
     */
    public static int decodeCode(int code) {
        if(code == 0) {
            return 0;
        } else if(code >= (1 << 30) || code < 0) {
            return -1;
        } else {
            int center = code / 65536;
            int r = code % 65536;
            // A low part above 5 cannot come from encodeCode and is rejected with -1.
            if(r > 5) {
                return -1;
            } else {
                return (center + r);
            }
        }
    }
}
