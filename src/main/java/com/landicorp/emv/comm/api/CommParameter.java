package com.landicorp.emv.comm.api;

/**
 * Parameters for opening a link. The USB links take none, so they are always passed as null.
 */
public class CommParameter
{
}
