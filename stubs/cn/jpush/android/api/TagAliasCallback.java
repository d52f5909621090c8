package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for the JPush Android client's TagAliasCallback: the result of a tag/alias call.
 */
public interface TagAliasCallback {

    void gotResult(int responseCode, String alias, Set<String> tags);
}
