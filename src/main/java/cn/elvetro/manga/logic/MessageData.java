package cn.elvetro.manga.logic;

public class MessageData {
    public String item = "";
}
