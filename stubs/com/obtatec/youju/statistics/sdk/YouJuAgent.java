// The YouJu statistics SDK entry: the same agent as com.obtatec.statistics.GNStatisticsAgent under the SDK's other name, so events go to the statistics database.
package com.obtatec.youju.statistics.sdk;

import com.obtatec.statistics.GNStatisticsAgent;

public class YouJuAgent extends GNStatisticsAgent {
}
