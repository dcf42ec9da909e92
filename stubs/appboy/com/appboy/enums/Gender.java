// Stand-in for the Appboy (Braze) SDK (com.appboy.enums.Gender), which no registry here serves.
package com.appboy.enums;

public enum Gender {
    MALE, FEMALE
}
