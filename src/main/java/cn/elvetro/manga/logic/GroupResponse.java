package cn.elvetro.manga.logic;

import java.util.ArrayList;

/**
 * The category groups of the tablet category page, with the header groups shown above them.
 */
public class GroupResponse {
    public class GroupItem {
        public int id = 0;
        public String name = "";
        public String logo = "";
        public int func = 0;
        public String param = "";
        public int supportSort = 0;
    }

    public int code = -1;
    public ArrayList<GroupItem> groups = new ArrayList<GroupItem>();
    public ArrayList<GroupItem> headerGroups = new ArrayList<GroupItem>();
}
