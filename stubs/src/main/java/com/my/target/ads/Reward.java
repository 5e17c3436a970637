// Stand-in for the myTarget SDK: the reward handed to onReward when a rewarded ad has been watched.
package com.my.target.ads;

public class Reward {
}
