// Stand-in for the Hyphenate chat SDK (com.hyphenate.chat.EMGroupManager): keeps the groups of all
// accounts in this process. A group id that the store doesn't know was made by the app's backend:
// joining it opens the group under the name the backend gave it, owned by no account, with the
// joiner as its member. The rosters (the member lists) are the chat server's, which the app's
// backend asks too: one box for the JVM, as Robolectric loads these classes once per sandbox.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroupManager {
    public enum EMGroupStyle {
        EMGroupStylePrivateOnlyOwnerInvite
    }

    public static class EMGroupOptions {
        public int maxUsers;
        public EMGroupStyle style;
    }

    @SuppressWarnings("unchecked")
    private static final Map<String, List<String>> ROSTERS = (Map<String, List<String>>) System.getProperties()
            .computeIfAbsent("hyphenate.rosters", k -> new ConcurrentHashMap<String, List<String>>());

    private final Map<String, EMGroup> groups = new LinkedHashMap<>();
    private long lastId = System.currentTimeMillis();

    EMGroupManager() {
    }

    static List<String> roster(String groupId) {
        return ROSTERS.computeIfAbsent(groupId, k -> new CopyOnWriteArrayList<String>());
    }

    synchronized EMGroup findGroup(String groupId) {
        return groups.get(groupId);
    }

    private synchronized EMGroup existing(String groupId) throws HyphenateException {
        EMGroup group = groups.get(groupId);
        if (group == null) {
            throw new HyphenateException("no group " + groupId);
        }
        return group;
    }

    public synchronized EMGroup createGroup(String groupName, String desc, String[] members, String reason, EMGroupOptions options) throws HyphenateException {
        String owner = EMClient.getInstance().requireUser();
        EMGroup group = new EMGroup(String.valueOf(++lastId), groupName, owner);
        group.addMember(owner);
        for (String member : members) {
            group.addMember(member);
        }
        groups.put(group.getGroupId(), group);
        return group;
    }

    public EMGroup getGroupFromServer(String groupId) throws HyphenateException {
        return existing(groupId);
    }

    /**
     * The groups that the logged-in user is a member of.
     */
    public synchronized List<EMGroup> getAllGroups() {
        List<EMGroup> list = new ArrayList<>();
        for (EMGroup group : groups.values()) {
            if (group.getMembers().contains(EMClient.getInstance().getCurrentUser())) {
                list.add(group);
            }
        }
        return list;
    }

    /**
     * One of the logged-in user's groups, or null.
     */
    public synchronized EMGroup getGroup(String groupId) {
        EMGroup group = groups.get(groupId);
        return group != null && group.getMembers().contains(EMClient.getInstance().getCurrentUser()) ? group : null;
    }

    /**
     * The groups live in memory only, so there is nothing to load.
     */
    public void loadAllGroups() {
    }

    public synchronized void joinGroup(String groupId) throws HyphenateException {
        String user = EMClient.getInstance().requireUser();
        EMGroup group = groups.get(groupId);
        if (group == null) {
            group = new EMGroup(groupId, System.getProperty("hyphenate.group." + groupId, groupId), null);
            groups.put(groupId, group);
        }
        group.addMember(user);
    }

    public void leaveGroup(String groupId) throws HyphenateException {
        existing(groupId).removeMember(EMClient.getInstance().requireUser());
    }

    public void addUsersToGroup(String groupId, String[] members) throws HyphenateException {
        EMGroup group = existing(groupId);
        for (String member : members) {
            group.addMember(member);
        }
    }

    /**
     * With no one to answer an invitation, the invited users join at once.
     */
    public void inviteUser(String groupId, String[] members, String reason) throws HyphenateException {
        addUsersToGroup(groupId, members);
    }

    public void changeGroupName(String groupId, String groupName) throws HyphenateException {
        existing(groupId).setGroupName(groupName);
    }

    public synchronized void destroyGroup(String groupId) throws HyphenateException {
        existing(groupId);
        groups.remove(groupId);
        ROSTERS.remove(groupId);
    }
}
