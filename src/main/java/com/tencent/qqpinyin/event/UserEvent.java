/*
 * Carries one User, set at construction and read back through getUser.
 */
package com.tencent.qqpinyin.event;

import com.tencent.qqpinyin.data.User;

/*
 * 携带用户信息的事件
 */
public class UserEvent {
    private User user;

    public UserEvent(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
