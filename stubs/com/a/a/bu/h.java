package com.a.a.bu;

/**
 * Stand-in for the phone's API: a text message.
 */
public class h {
    String address, text;

    public void setAddress(String address) {
        this.address = address;
    }

    // setPayloadText
    public void df(String text) {
        this.text = text;
    }
}
