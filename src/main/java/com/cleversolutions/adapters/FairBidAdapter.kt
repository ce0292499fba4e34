package com.cleversolutions.adapters

/**
 * Fyber's FairBid, which the settings name beside Fyber: the same Fyber Marketplace SDK and spots, under its own
 * name. Each provider's settings hold the app id (appId) and the spots: banner_Id, inter_Id and reward_Id.
 */
class FairBidAdapter : FyberAdapter("FairBid")
