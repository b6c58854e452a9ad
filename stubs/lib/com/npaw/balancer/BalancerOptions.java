// Stand-in for the NPAW (Youbora) CDN balancer options, which no registry serves.
package com.npaw.balancer;

public class BalancerOptions {
}
