/*
 * Serializable holder for one user's card: user info, project info, collect flag and connection
 * list.
 */
package android.yjy.connectall.bean;

import android.util.Log;

import java.io.Serializable;
import java.util.List;

/**
 * 一张名片：用户信息、项目信息、收藏状态和人脉列表
 */
public class Card implements Serializable {
    public Contact user_info;
    public ProjectInfo project_info;
    //当前用户是否收藏了这张名片 1 已收藏
    public int collection_status;
    //收藏了这张名片的用户
    public List<MyRelationPeople> connections_list;

    public Card() {
    }

    public Card(Contact user_info, ProjectInfo project_info, int collection_status, List<MyRelationPeople> connections_list) {
        this.user_info = user_info;
        this.project_info = project_info;
        this.collection_status = collection_status;
        this.connections_list = connections_list;
    }

    /**
     * Logs each field on its own verbose line under the given tag, relying on each nested type's
     * toString; a null field prints as null, and the list prints through List.toString.
     */
    public void print(String TAG) {
        Log.v(TAG, "user_info:" + user_info);
        Log.v(TAG, "project_info:" + project_info);
        Log.v(TAG, "collection_status:" + collection_status);
        Log.v(TAG, "connections_list:" + connections_list);
    }
}
