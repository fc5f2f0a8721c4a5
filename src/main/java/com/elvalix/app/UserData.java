/*
 * Holds a member's model, role, title and user id values.
 */
package com.elvalix.app;

public class UserData {

     int memberModel ;
     int role ;
     String title ;
     String userid ;
}
