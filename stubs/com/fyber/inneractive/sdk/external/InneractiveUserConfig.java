// Stand-in for the Fyber Marketplace (Inneractive) SDK's user targeting (com.fyber:marketplace-sdk; the one version
// Maven Central serves lacks members the adapters call, see README).
package com.fyber.inneractive.sdk.external;

public class InneractiveUserConfig {
    public enum Gender { MALE, FEMALE }

    private int age;
    private Gender gender;

    public static boolean ageIsValid(int age) {
        return age > 0 && age < 120;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }
}
