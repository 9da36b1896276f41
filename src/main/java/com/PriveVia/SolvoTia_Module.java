package com.PriveVia;

public class SolvoTia_Module {

    private native byte[] Sign_Encrypt(byte[] data);  //전자 서명 Module

    private native byte[] SolvoTia_Auth(String IP, int Port, byte[] sendData);  //full Auth

    public byte[] GF_Encrypt(byte[] outdata){  //암호화 Module
        return Sign_Encrypt(outdata);
    }

    public byte[] AuthProc(String IP, int Port, byte[] SendData){  //인증 Module
        return SolvoTia_Auth(IP,Port,SendData);
    }
}
