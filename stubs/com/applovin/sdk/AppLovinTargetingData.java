// Stand-in for the AppLovin SDK's targeting data (com.applovin:applovin-sdk, which loads ads only from AppLovin's servers;
// see README).
package com.applovin.sdk;

public class AppLovinTargetingData {
    private AppLovinGender gender;
    private Integer yearOfBirth;

    public AppLovinGender getGender() {
        return gender;
    }

    public void setGender(AppLovinGender gender) {
        this.gender = gender;
    }

    public void setYearOfBirth(Integer yearOfBirth) {
        this.yearOfBirth = yearOfBirth;
    }
}
