// Part of the replacement backend server (see ApiServer): the endpoints of publishing, search and rankings.
package com.calrefen.ci101.server;

class PublishApi {
    static void register(ApiServer s) {
    }
}
