// Plain stand-in for the TYRSDK channel SDK (sign-in and billing are not rebuilt here). The privacy-policy answer.
package com.tygrm.sdk.bean;

public class YsxyBean {
}
