// Stand-in for the WeWork open API's message base class.
package com.tencent.wework.api.model;

public class BaseMessage {
}
