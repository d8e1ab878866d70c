/*
 * Stand-in for the UserVoice SDK's knowledge-base article bean. The tree only names the type (to
 * register its JSON reader), so it holds nothing.
 */
package com.uservoice.uservoicesdk.bean;

public class Article {
}
