/*
 * Creates and caches one fragment per tab constant in a static map, so repeated createFragment
 * calls for the same tab return the same instance until removeFragment or clearFragment drops it.
 */
package org.x.mobile;

import android.support.v4.app.Fragment;

import java.util.HashMap;

import org.x.chat.ChatFragment;
import org.x.chat.MessageFragment;
import org.x.chat.NotificationFragment;

/**
 * 根据不同的类型返回不同的Fragment
 */

public class FragmentFactory {

	public static final int TAB_MESSAGE=16;
    public static final int TAB_NOTIFICATION =17;
    public static final int TAB_CHAT_FRAGMENT=18;

	// 缓存已创建的Fragment
	private static HashMap<Integer, Fragment> mFragments = new HashMap<>();
	
	public static Fragment createFragment(int pos){
		// An unknown pos builds nothing and stores null under that key, so every later call for it
		// retries the switch and again returns null.
		Fragment fragment=mFragments.get(pos);
		if (fragment==null) {
			switch (pos) {

			case TAB_MESSAGE:
                fragment = new MessageFragment();
				break;
            case TAB_NOTIFICATION:
                fragment = new NotificationFragment();
                break;
            case TAB_CHAT_FRAGMENT:
                fragment = new ChatFragment();
                break;

			default:
				break;
			}
			mFragments.put(pos,fragment);
		}
		return fragment;
	}



	public static void removeFragment(int pos){
		if(mFragments!=null && mFragments.containsKey(pos)){
			mFragments.remove(pos);
		}
	}

	public static void clearFragment(){
		if(mFragments!=null){
			mFragments.clear();
		}
	}

}
