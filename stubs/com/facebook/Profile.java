/*
 * Stand-in for the Facebook SDK (sign-in, share, Graph and app events), which is an outside
 * sign-in service: only the members the project calls. The stand-in keeps no profiles.
 */
package com.facebook;

public class Profile {
}
