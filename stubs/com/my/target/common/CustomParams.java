// Stand-in for the myTarget SDK's targeting of a request (com.my.target:mytarget-sdk, which Maven Central does not
// serve): age and gender.
package com.my.target.common;

public class CustomParams {
    private int age;
    private int gender = -1;

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
}
