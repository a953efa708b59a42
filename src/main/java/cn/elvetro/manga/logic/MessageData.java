package cn.elvetro.manga.logic;

/**
 * A message for the user from the server: an app update ("update"), a link ("url") or a notice.
 */
public class MessageData {
    public static class Item {
        public int id = 0;
        public String type = "";
        public String title = "";
        public String content = "";
        public String linkText = "";
        public String target = "";
        public String param = "";
    }

    public Item item;
}
