/*
 * Scrambles strings by XOR with a repeating key and then Base64. decryptContent undoes
 * encryptContent with the same key, because applying XOR twice restores the bytes.
 */
package com.garrevo.util;

import android.util.Base64;

import com.selrivex.devkit.tool.ToolEncrypt;

public class EncryptUtil {
    //异或加密
    public static void xor(byte[] bytes, String key) {
        int len = key.length();
        byte[] keyBytes = key.getBytes();
        for (int i = 0; i < bytes.length; i++)
        {
            // The key repeats every len bytes; len must be non-zero or the modulo throws.
            bytes[i] ^= keyBytes[i%len];
        }
    }
    //Base64编码
    public static String base64encode(byte[] bytes) {
        return Base64.encodeToString(bytes,Base64.DEFAULT);
    }
    //Base64解码
    public static byte[] base64Decode(byte[] bytes) {
        return Base64.decode(bytes,Base64.DEFAULT);
    }
    //加密
    public static String encryptContent(String content,String key) {
        byte[] bytes = content.getBytes();
        xor(bytes,key);
        return base64encode(bytes);
    }
    //解密
    public static String decryptContent(String content,String key) {
        byte[] bytes = base64Decode(content.getBytes());
        xor(bytes,key);
        return new String(bytes);
    }
    //通过公钥与私钥生成加密的Key
    public static String getEncryptKey(String pubKey,String priKey) {
        // The key text is pubKey, priKey and pubKey joined, so "a" and "b" give "aba" before
        // hashing.
        String keyStr = String.format("%s%s%s",pubKey,priKey,pubKey);
        return ToolEncrypt.md5(keyStr);
    }
}
