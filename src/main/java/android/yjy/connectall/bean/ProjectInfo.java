/*
 * Serializable project text on a card, a brief and a detail; toString quotes both, so nulls print
 * as 'null'.
 */
package android.yjy.connectall.bean;

import java.io.Serializable;

/**
 * 名片上的项目信息
 */
public class ProjectInfo implements Serializable {
    //项目简介
    public String brief;
    //项目详情
    public String detail;

    @Override
    public String toString() {
        return "ProjectInfo{" +
                "brief='" + brief + '\'' +
                ", detail='" + detail + '\'' +
                '}';
    }
}
