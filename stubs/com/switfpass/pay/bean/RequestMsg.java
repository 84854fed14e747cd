// Stand-in for the SwiftPass payment SDK's request (com.switfpass.pay.bean.RequestMsg): the
// prepaid session's token and the trade type.
package com.switfpass.pay.bean;

public class RequestMsg {

    private String tokenId;
    private String tradeType;

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public String getTokenId() {
        return tokenId;
    }

    public String getTradeType() {
        return tradeType;
    }
}
