/*
 * Plain serializable profile shown on a card; its int fields are codes whose values the field
 * comments list, and pinyin supports sorting.
 */
package android.yjy.connectall.bean;

import java.io.Serializable;

/**
 * 名片上的用户信息
 */
public class Contact implements Serializable {
    public long id;
    public String name;
    //头像地址
    public String head;
    public String phone;
    public String job;
    public String company;
    public String region;
    public String brand;
    //性别 1 男
    public int sex;
    //1 甲方 2 乙方 3 其他
    public int party;
    //是否公开电话 1 公开
    public int show_flag;
    //被收藏的次数
    public int collected_num;
    //收藏状态 1 已收藏
    public int coll_status;
    //名字的拼音，收藏列表排序用
    public String pinyin;

    /**
     * Prints every field except pinyin, phone included whatever show_flag says; strings are
     * quoted, so a null name appears as 'null'.
     */
    @Override
    public String toString() {
        return "Contact{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", head='" + head + '\'' +
                ", phone='" + phone + '\'' +
                ", job='" + job + '\'' +
                ", company='" + company + '\'' +
                ", region='" + region + '\'' +
                ", brand='" + brand + '\'' +
                ", sex=" + sex +
                ", party=" + party +
                ", show_flag=" + show_flag +
                ", collected_num=" + collected_num +
                ", coll_status=" + coll_status +
                '}';
    }
}
