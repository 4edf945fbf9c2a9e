// Part of the replacement backend server (see ApiServer): the endpoints of the app shell: splash ad, popups, inroad list, update check (ylbUser/start2, adver, ylbShare/inway, newShare/appUpdate).
package com.calrefen.ci101.server;

class ShellApi {
    static void register(ApiServer s) {
    }
}
