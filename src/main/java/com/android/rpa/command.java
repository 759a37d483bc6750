package com.android.rpa;

/**
 * One step of a flow; RunAppCode2 tries it up to wait times and sleeps sleep milliseconds after
 * each try.
 */
public class command {
    public String text = "点击";//要显示的文本
    public TypeS type = TypeS.Null;//类型
    public ElePath ele;//节点
    public int imgid = 0;//图片
    public int x = 0;//鼠标X
    public int y = 0;//鼠标Y
    public int x2 = 0;//组合键+鼠标X
    public int y2 = 0;//组合键+鼠标Y
    public int sleep = 1;//休眠毫秒
    public int wait = 1;//失败重试次数
    public int index = 0;//列表中的位置
    public int count =1;//重复几次
    public String image = "";//图片名称
    public String app = "";//应用包名或类名称
    public String key = "";//按键 输入
    public String input = "";//输入
}
