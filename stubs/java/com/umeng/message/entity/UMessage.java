// Stand-in for the Umeng push SDK (com.umeng.message): nothing registers or is delivered.
package com.umeng.message.entity;

public class UMessage {
    public String custom;
}
