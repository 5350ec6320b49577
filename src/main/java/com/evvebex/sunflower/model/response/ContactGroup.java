/*
 * One contact group from a contacts reply. It holds the watch-side id, the name and the type of
 * the group as strings, plus the list of contacts in it. Each contact is a DAO Contact entity, so
 * the same type serves both the reply and storage.
 */
package com.evvebex.sunflower.model.response;

import com.evvebex.sunflower.dao.Contact;

import java.util.List;

public class ContactGroup {

    private String  sub_id; // String 手表端用于标识分组的 id
    private String  group; // String 分组名字
    private String sub_group;// String 分组类型
    private List<Contact> person ;// List<Contact> 通信录联系人

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getSub_id() {
        return sub_id;
    }

    public void setSub_id(String sub_id) {
        this.sub_id = sub_id;
    }

    public String getSub_group() {
        return sub_group;
    }

    public void setSub_group(String sub_group) {
        this.sub_group = sub_group;
    }

    public List<Contact> getPerson() {
        return person;
    }

    public void setPerson(List<Contact> person) {
        this.person = person;
    }
}
