package app.resources2;

public final class RatingBarResources {
	
        /**
         * Attribute array with a single entry; the index fields below point into it.
         */
        public static int[] MoERatingBar = { 2130_9696_33 }; 
    
	public static int MoERatingBar_starColor = 0; // MoERatingBar 는 1개의 attr 가 있는데, 그게 0 위치에 있기 때문에
 }
