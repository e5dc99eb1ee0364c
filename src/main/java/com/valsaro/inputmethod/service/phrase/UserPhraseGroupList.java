/*
 * Holds the user's phrase groups in a list created on first add. addGroup marks each added group
 * as new (status 1), and getGroup returns null only while no group has been added.
 */
package com.valsaro.inputmethod.service.phrase;

import java.util.ArrayList;

public final class UserPhraseGroupList {

    public ArrayList<UserPhraseGroup> groups;

    public final int size(){
        if(groups == null){
            return 0;
        }
        return groups.size();
    }

    public final UserPhraseGroup getGroup(int position){
        if(groups == null){
            return null;
        }
        return groups.get(position);
    }

    public final void addGroup(UserPhraseGroup g) {
        if (groups == null) {
            groups = new ArrayList<UserPhraseGroup>();
        }
        g.status = 1;
        groups.add(g);
    }

}
