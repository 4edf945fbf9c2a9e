// Part of the replacement backend server (see ApiServer): the endpoints of wallet, notes, medical records and private photos.
package com.calrefen.ci101.server;

class WalletApi {
    static void register(ApiServer s) {
    }
}
