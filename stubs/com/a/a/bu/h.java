/*
 * Address and payload are discarded.
 */
package com.a.a.bu;

/**
 * Stand-in for the phone's API: a text message.
 */
public class h {
    public void setAddress(String address) {
    }

    // setPayloadText
    public void df(String text) {
    }
}
