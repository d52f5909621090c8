/*
 * Routes clicks on the profile screen by comparing the clicked view by reference with three
 * buttons on UserProfileActivity. A click on any other view does nothing.
 */
package com.beltano.txpd.user.contact.activity;

import android.view.View;

class ProfileClickListener implements View.OnClickListener {
    final UserProfileActivity activity;

    ProfileClickListener(UserProfileActivity userprofileactivity) {
        activity = userprofileactivity;
    }

    @Override
    public void onClick(View view) {
        // Reference comparison, so this listener works only for those exact button instances.
        if (view == activity.addFriendButton) {
            activity.addFriend(null, true);
        } else if (view == activity.removeFriendButton) {
            activity.onRemoveFriend();
        } else if (view == activity.chatButton) {
            activity.onChat();
        }
    }
}
