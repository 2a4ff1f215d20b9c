/*
 * Serializable id, name and head image address of one person in a card's connection list; toString
 * prints all three for logging.
 */
package android.yjy.connectall.bean;

import java.io.Serializable;

/**
 * 人脉中的一个用户（收藏了该名片的人）
 */
public class MyRelationPeople implements Serializable {
    public long id;
    public String name;
    public String head;

    @Override
    public String toString() {
        return "MyRelationPeople{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", head='" + head + '\'' +
                '}';
    }
}
