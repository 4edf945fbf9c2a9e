// Part of the replacement backend server (see ApiServer): the endpoints of topics, rewards and shows.
package com.calrefen.ci101.server;

class TopicApi {
    static void register(ApiServer s) {
    }
}
