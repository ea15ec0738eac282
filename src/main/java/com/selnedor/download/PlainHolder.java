package com.selnedor.download;

public class PlainHolder {

    public int number;
    public String text;
}
