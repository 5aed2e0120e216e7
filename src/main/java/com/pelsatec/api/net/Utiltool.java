package com.pelsatec.api.net;

import java.security.AlgorithmParameters;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class Utiltool {
    static{
        Security.addProvider(new BouncyCastleProvider());
    }
    public static String encrypt(String data, String key) {
        String returnStr=null;
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(),"AES");
            Security.addProvider(new BouncyCastleProvider());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");// 创建密码器
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec,createIv());// 初始化
            byte[] results = cipher.doFinal(data.getBytes());
            returnStr=toHex(results);
        }catch (Exception e){
            e.printStackTrace();
        }
        return returnStr;
    }
    private static String toHex(byte[] buf) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < buf.length; i++) {
            String b =Integer.toHexString(buf[i] & 0xFF);
            if(b.length()==1){
                b="0"+b;
            }
            result.append(b);
        }
        return result.toString();
    }
    private static AlgorithmParameters createIv() throws NoSuchAlgorithmException, InvalidParameterSpecException{
        byte[] iv = new byte[16];
        // Zero IV
        Arrays.fill(iv, (byte)0x00);
        AlgorithmParameters params = AlgorithmParameters.getInstance("AES");
        params.init( new IvParameterSpec( iv ) );
        return params;
    }
}
