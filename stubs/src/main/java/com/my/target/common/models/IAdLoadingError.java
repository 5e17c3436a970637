// Stand-in for the myTarget SDK: the error handed to onNoAd when an ad cannot be loaded.
package com.my.target.common.models;

public interface IAdLoadingError {
}
