/*
 * Singleton cache backed by two SharePrefrenceHelper stores. "bbs_sdk" holds general values: the
 * buffered user, the device id, the news setting, and the forum key and secret. A per-user store
 * holds the access token and is named "bbs_user_" plus the buffered user's userName. Both stores
 * are opened lazily under one lock and need the MobSDK context to be set. setBufferedUser drops
 * the per-user store, so the next token read or write reopens it for the new user.
 */
package com.mob.bbssdk.impl.support;

import android.text.TextUtils;

import com.mob.MobSDK;
import com.mob.bbssdk.NotLoggedInException;
import com.mob.bbssdk.impl.CacheInterface;
import com.mob.bbssdk.model.User;
import com.mob.tools.utils.SharePrefrenceHelper;

public class SpCacheStore implements CacheInterface {
	private SharePrefrenceHelper generalPrefs;
	private SharePrefrenceHelper userPrefs;
	private final Object lock = new Object();
	private static SpCacheStore instance;
	
	private SpCacheStore() {
	}
	
	public synchronized static SpCacheStore getInstance() {
		if (null == instance) {
			instance = new SpCacheStore();
		}
		return instance;
	}

	/**
	 * Throws if MobSDK has no context yet, before any store is opened.
	 */
	private void checkContext() {
		if(MobSDK.getContext() == null) {
			throw new RuntimeException("Please call MobSDK.init(Context) " +
					"before any action.");
		}
	}

	private void initGeneralPrefs() {
		checkContext();
		if (null == generalPrefs) {
			// The second check inside the lock keeps two threads from both opening the store. The
			// lock is reentrant, so calls from methods that already hold it do not block.
			synchronized (lock) {
				if (null == generalPrefs) {
					generalPrefs = new SharePrefrenceHelper(MobSDK.getContext());
					generalPrefs.open("bbs_sdk", 1);
				}
			}
		}
	}
	
	private void initUserPrefs() {
		synchronized (lock) {
			if (null == userPrefs) {
				initGeneralPrefs();
				
				if (null == userPrefs) {
					User user;
					try {
						user = getBufferedUser();
					} catch (Exception e) {
						user = null;
					}
					
					String filename;
					if (null == user) {
						filename = "bbs_user_" + "$$_user_null_$$";
					} else {
						filename = "bbs_user_" + user.userName;
					}

					userPrefs = new SharePrefrenceHelper(MobSDK.getContext());
					userPrefs.open(filename, 1);
				}
			}
		}
	}

	@Override
	public User getBufferedUser() throws NotLoggedInException {
		synchronized (lock) {
			initGeneralPrefs();
			User user = (User) generalPrefs.get("buffered_user");
			// A missing entry throws NotLoggedInException instead of returning null.
			if (null == user) {
				// throw exception
				throw new NotLoggedInException();
			}
			return user;
		}
	}

	@Override
	public void setBufferedUser(User user) {
		synchronized (lock) {
			initGeneralPrefs();
			if (null == user) {
				// The token is cleared before the user is removed. At that point initUserPrefs
				// still finds the outgoing user, so the token is deleted from that user's store,
				// not from the placeholder store.
				clearAccessToken();
				generalPrefs.remove("buffered_user");
			} else {
				generalPrefs.put("buffered_user", user);
			}
			// Dropping the store makes the next initUserPrefs reopen it under the new name. For
			// example, after buffering a user named u1, the token is read from "bbs_user_u1".
			userPrefs = null;
		}
	}

	@Override
	public String getAccessToken() {
		synchronized (lock) {
			initUserPrefs();
			return userPrefs.getString("access_token");
		}
	}

	@Override
	public void setAccessToken(String accessToken) {
		synchronized (lock) {
			initUserPrefs();
			userPrefs.putString("access_token", accessToken);
		}
	}

	private void clearAccessToken() {
		synchronized (lock) {
			initUserPrefs();
			userPrefs.remove("access_token");
		}
	}

	@Override
	public void setCommonsDUID(String duid) {
		synchronized (lock) {
			initGeneralPrefs();
			// A null or empty id removes the key instead of storing an empty string.
			if (TextUtils.isEmpty(duid)) {
				generalPrefs.remove("commons_duid");
			} else {
				generalPrefs.putString("commons_duid", duid);
			}
		}
	}

	@Override
	public String getCommonsDUID() {
		synchronized (lock) {
			initGeneralPrefs();
			return generalPrefs.getString("commons_duid");
		}
	}

	@Override
	public void setNewsOpenSettings(int forumId) {
		synchronized (lock) {
			initGeneralPrefs();
			generalPrefs.putInt("news_open_settings", forumId);
		}
	}

	@Override
	public int getNewsOpenSettings() {
		synchronized (lock) {
			// initUserPrefs also opens generalPrefs, and generalPrefs is the store actually read
			// here.
			initUserPrefs();
			return generalPrefs.getInt("news_open_settings");
		}
	}

	@Override
	public void setForumRealKey(String key) {
		synchronized (lock) {
			initGeneralPrefs();
			generalPrefs.putString("key_realforum_key", key);
		}
	}

	@Override
	public String getForumRealKey() {
		synchronized (lock) {
			initGeneralPrefs();
			return generalPrefs.getString("key_realforum_key");
		}
	}

	@Override
	public void setForumRealSecret(String secret) {
		synchronized (lock) {
			initGeneralPrefs();
			generalPrefs.putString("key_realforum_secret", secret);
		}
	}

	@Override
	public String getForumRealSecret() {
		synchronized (lock) {
			initGeneralPrefs();
			return generalPrefs.getString("key_realforum_secret");
		}
	}
}
