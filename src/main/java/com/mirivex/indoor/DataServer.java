/*
 * Package-private contract for the remote data source: connect reports through a ConnectCallback,
 * and the fetch methods take a command string and return nothing. getToken is the only method that
 * returns a value.
 */
package com.mirivex.indoor;

interface DataServer {
    void connect(ConnectCallback callback);
    void disconnect();
    void getBuildings(String cmd);
    void getEdges(String cmd);
    void getUserProfile(String cmd);
    void updateUserProfile(UserProfile userProfile);
    void getSettings(String cmd);
    void getAssets(String cmd);
    void getNotifications(String cmd);
    void getProxiBeacons(String cmd);
    void getIndoorLocationSettings(String cmd);
    void getBeacons(String cmd);
    void getPlaces(String cmd);
    void refreshSession();
    String getToken();
    }
