// Stand-in for the Baidu map SDK's MassTransitRouteResult: never produced here (the app plans no cross-city transit routes).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class MassTransitRouteResult extends SearchResult {
}
