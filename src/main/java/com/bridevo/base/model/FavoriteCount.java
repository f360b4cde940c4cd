/*
 * Holds three counts, favorited, favorite and visit, each as a String with the n annotation.
 * Because they are not numbers, they must be parsed before any sum or comparison. Any count never
 * set stays null.
 */
package com.bridevo.base.model;

import com.c.a.a.e.n;

public class FavoriteCount {
   /*
   关注量

    */
   @n
   private String favorited;//被关注
   @n
   private String favorite;//关注
   @n
   private String visit;//浏览量

    public String getVisit() {
        return visit;
    }

    public void setVisit(String visit) {
        this.visit = visit;
    }

    public String getFavorite() {
            return favorite;
        }

        public void setFavorite(String favorite) {
            this.favorite = favorite;
        }

        public String getFavorited() {
            return favorited;
        }

        public void setFavorited(String favorited) {
            this.favorited = favorited;
        }
}
