// Stand-in for the UserVoice SDK's JSON reader of ClientConfig (see BeanDeserializer).
package com.uservoice.uservoicesdk.bean;

public class ClientConfigDeserializer extends BeanDeserializer<ClientConfig> {
    public ClientConfigDeserializer() {
        super(ClientConfig.class);
    }
}
