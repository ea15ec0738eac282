/*
 * Adds two public fields, rewardid and rewards, to ForumThread with plain getters and setters;
 * MyForumAPIImpl.parseThread fills both.
 */
package com.mob.bbssdk.api.callbacks;

import com.mob.bbssdk.model.ForumThread;

public class MyForumThread extends ForumThread {

    public long rewardid;
    public int rewards;

    public long getRewardid() {
        return rewardid;
    }

    public void setRewardid(long rewardid) {
        this.rewardid = rewardid;
    }

    public int getRewards() {
        return rewards;
    }

    public void setRewards(int rewards) {
        this.rewards = rewards;
    }
}
