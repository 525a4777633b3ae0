// Stand-in for the XiaoNeng chat SDK's ChatParamsBody: the parameters a chat window is opened with.
package cn.xiaoneng.coreapi;

public class ChatParamsBody {

    public String startPageTitle;
    public String startPageUrl;
    public String erpParam;
    public int clickurltoshow_type;
    public ItemParams itemparams = new ItemParams();

    public static class ItemParams {
        public int appgoodsinfo_type;
        public int clientgoodsinfo_type;
        public int clicktoshow_type;
        public String itemparam;
        public String goods_id;
    }
}
