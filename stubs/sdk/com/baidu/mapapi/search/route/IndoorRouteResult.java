// Stand-in for the Baidu map SDK's IndoorRouteResult: never produced here (the app plans no indoor routes).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class IndoorRouteResult extends SearchResult {
}
