package com.garneno.jk.ouser.util;

/**
 * 集群类型的Redis代理
 **/

public class ClusterRedisProxy  {

}
