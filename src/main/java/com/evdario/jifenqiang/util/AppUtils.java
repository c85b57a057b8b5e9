/*
 * Static helpers for an Android app: dp-to-pixel conversion, resource lookup by name, two text
 * encoders, a base64 encoder over a custom alphabet, and launching or installing another package.
 * The methods are independent, with two exceptions: openOrInstallApp calls isAppInstalled, and
 * base64Encode reads the tables that the static block fills when the class loads.
 */
package com.evdario.jifenqiang.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public final class AppUtils
{
    public static int dpToPx(Context context, float dp)
    {
        float scale = context.getResources().getDisplayMetrics().density;

        // Adding 0.5 before the int cast rounds positive results to the nearest pixel; for
        // example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int)(dp * scale + 0.5f);
    }


    // Gets the resource identifier for the specified name and def type.
    public static int getResourceId(Context context, String name, String defType)
    {
        // getIdentifier returns 0 when nothing matches, and only this app's own package is
        // searched.
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }


    /**
     * Letters and digits as Character defines them, non-ASCII ones included, pass through
     * unchanged. Other chars below 256 become % plus two lowercase hex digits, so code 32 gives
     * %20 and code 10 gives %0a. All remaining chars become %u plus their lowercase hex code, such
     * as %u3000.
     */
    public static String percentEncode(String text)
    {
        StringBuffer encode = new StringBuffer();
        // Six output chars per input char covers the longest form, %u followed by four hex digits.
        encode.ensureCapacity(text.length() * 6); // worst case
        int textLen = text.length();
        for (int i = 0; i < textLen; ++i)
        {
            char tc = text.charAt(i);
            if (Character.isDigit(tc) || Character.isLowerCase(tc) || Character.isUpperCase(tc))
            {
                encode.append(tc);
            }
            else if (tc < 256)
            {
                encode.append("%");
                if (tc < 16)
                    encode.append("0");
                encode.append(Integer.toString(tc, 16));
            }
            else
            {
                encode.append("%u");
                encode.append(Integer.toString(tc, 16));
            }
        }
        return encode.toString();
    }


    /**
     * Check the specified packageName installed
     * 
     * @param packageName
     * @return true is installed,otherwise is false
     */
    public static boolean isAppInstalled(String packageName)
    {
        // Only tests whether this path exists as seen by this process; the package manager is
        // never asked.
        File api = new File("/data/data/" + packageName);
        return api.exists();
    }


    /**
     * Inserts a zero char before every char, then writes each char of the doubled string as hex,
     * prefixing "0" when its code is at least 0xf. A char with code 65 gives "0" for the inserted
     * zero and "041" for itself, so "0041". An empty string gives an empty string.
     */
    public static String toHex(String arg)
    {
        StringBuffer sb = new StringBuffer();
        sb.ensureCapacity(arg.length() << 1); // mul by two
        for (int i = 0; i < arg.length(); ++i)
            sb.append(String.valueOf((char)0) + arg.charAt(i));
        arg = sb.toString();

        StringBuffer resultSb = new StringBuffer();
        for (int i = 0; i < arg.length(); ++i)
            resultSb.append(arg.charAt(i) >= 0xf ? "0" + Integer.toHexString(arg.charAt(i)) : Integer
                    .toHexString(arg.charAt(i)));

        return resultSb.toString();
    }


    // Base64 variant with a shuffled alphabet; 's' is used as the padding character.

    private static final byte[] base64Alphabet;

    /**
     * Indexed by an alphabet byte value; each entry holds that byte's position in base64Alphabet.
     */
    private static final byte[] base64DecodeTable;

    static
    {
        // Five rows of 13 bytes: four are runs of consecutive codes computed below, and one is the
        // fixed symbols list. That makes 65 bytes, one more than the 64 an alphabet needs.
        byte[][] rows = new byte[5][13];
        byte[] symbols = { 48, 56, 54, 51, 52, 57, 95, 45, 49, 50, 55, 53, 35 };
        byte[] upperFirst = new byte[symbols.length];
        for (int i = 0; i < upperFirst.length; ++i)
            upperFirst[i] = (byte)(i + 65);
        byte[] upperSecond = new byte[upperFirst.length];
        for (int i = 0; i < upperSecond.length; ++i)
            upperSecond[i] = (byte)(upperFirst[upperFirst.length - 1] + i + 1);
        byte[] lowerFirst = new byte[upperSecond.length];
        for (int i = 0; i < lowerFirst.length; ++i)
            lowerFirst[i] = (byte)(i + 97);
        byte[] lowerSecond = new byte[lowerFirst.length];
        for (int i = 0; i < lowerFirst.length; ++i)
            lowerSecond[i] = (byte)(lowerFirst[lowerFirst.length - 1] + i + 1);
        rows[0] = lowerSecond;
        rows[1] = lowerFirst;
        rows[2] = upperSecond;
        rows[3] = upperFirst;
        rows[4] = symbols;

        // interleave the rows column by column and remember where the padding character lands
        byte[] interleaved = new byte[rows[0].length * rows.length];
        int paddingIndex = 0;
        for (int i = 0; i < interleaved.length; ++i)
        {
            // Entry i takes row i % 5, column i / 5, so indices 0..4 are column 0 of rows 0..4,
            // then column 1 follows, and so on.
            interleaved[i] = rows[i % 5][i / 5];
            // lowerSecond holds 110..122, so 115 sits at its column 5 in row 0, giving
            // paddingIndex 5 * 5 + 0 = 25.
            if (interleaved[i] == 115)
                paddingIndex = i;
        }

        // the alphabet is the interleaved table without the padding character
        byte[] alphabet = new byte[interleaved.length - 1];
        System.arraycopy(interleaved, 0, alphabet, 0, paddingIndex);
        // The alphabet is interleaved[0..24] followed by the 64 - 25 bytes interleaved[26..64],
        // exactly 64 bytes.
        System.arraycopy(interleaved, paddingIndex + 1, alphabet, paddingIndex, 64 - paddingIndex);
        base64Alphabet = alphabet;

        // Subtraction binds tighter than the shift, so the size is (65 - 1) << 1 = 128, which
        // covers every non-negative byte used as an index.
        base64DecodeTable = new byte[interleaved.length - 1 << 1];
        for (int i = 0; i < base64Alphabet.length; ++i)
            base64DecodeTable[base64Alphabet[i]] = (byte)i;
    }


    /**
     * Each 3 input bytes become four 6-bit indices into base64Alphabet. A 1- or 2-byte tail fills
     * the last four output bytes, ending in two or one 0x73 padding bytes. For 5 input bytes, d is
     * 2 and the output is 8 bytes, four from the loop and four from the tail. Empty input gives an
     * empty array.
     */
    public static byte[] base64Encode(byte[] encodeArray)
    {
        int d = encodeArray.length % 3;
        byte[] resultArray = null;
        if (d == 0)
            resultArray = new byte[encodeArray.length * 4 / 3];
        else
            resultArray = new byte[(encodeArray.length / 3 + 1) * 4];
        int endPoint = encodeArray.length - d;
        int i = 0;

        int k = 0;
        while (i < endPoint)
        {
            // Masking with 0xFF turns signed bytes into 0..255, so the shifts carry no sign bits.
            int j = encodeArray[i] & 0xFF;
            int m = encodeArray[i + 1] & 0xFF;
            int n = encodeArray[i + 2] & 0xFF;
            resultArray[k] = base64Alphabet[(j >>> 2) & 0x3F];
            resultArray[k + 1] = base64Alphabet[((j << 4) | (m >>> 4)) & 0x3F];
            resultArray[k + 2] = base64Alphabet[((m << 2) | (n >>> 6)) & 0x3F];
            resultArray[k + 3] = base64Alphabet[n & 0x3F];
            i += 3;
            k += 4;
        }

        if (d == 2)
        {
            int j = encodeArray[encodeArray.length - 2] & 0xFF;
            int m = encodeArray[encodeArray.length - 1] & 0xFF;
            resultArray[resultArray.length - 4] = base64Alphabet[(j >>> 2) & 0x3F];
            resultArray[resultArray.length - 3] = base64Alphabet[((j << 4) | (m >>> 4)) & 0x3F];
            resultArray[resultArray.length - 2] = base64Alphabet[(m << 2) & 0x3F];
            resultArray[resultArray.length - 1] = 0x73;
        }
        else if (d == 1)
        {
            int j = encodeArray[encodeArray.length - 1] & 0xFF;
            resultArray[resultArray.length - 4] = base64Alphabet[(j >>> 2) & 0x3F];
            resultArray[resultArray.length - 3] = base64Alphabet[(j << 4) & 0x3F];
            resultArray[resultArray.length - 2] = 0x73;
            resultArray[resultArray.length - 1] = 0x73;
        }
        return resultArray;
    }


    /**
     * Launches the app if it is installed, otherwise opens the downloaded apk for installation.
     */
    public static void openOrInstallApp(String packageName, String fileName, Context context)
    {
        // The apk is assumed to be in the download folder of external storage; nothing checks that
        // it exists before the install intent is sent.
        String apk = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/" + fileName;
        if (AppUtils.isAppInstalled(packageName))
        {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            context.startActivity(intent);
        }
        else
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a
            // non-Activity context, and only this branch adds it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + apk), "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }
}
