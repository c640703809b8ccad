// Stand-in for the Baidu map SDK's TransitRouteResult: never produced here (the app plans no public-transport routes).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
