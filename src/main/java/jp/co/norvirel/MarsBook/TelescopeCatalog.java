/*
 * Holds a fixed table of instrument specifications in two groups, which other code looks up by
 * group and row index. Each row is a TelescopeSpec built in the field initializer. Because
 * TelescopeSpec is an inner class, rows can only be created through a TelescopeCatalog instance.
 */
package jp.co.norvirel.MarsBook;

//望遠鏡の機種一覧
public class TelescopeCatalog {
	/**
	 * Every group 0 row has variant 0 and category 0. In group 1, category is 1 for the first
	 * twelve rows and 2 for the last three, so category is not the group index. In most rows
	 * fRatio matches focalLength/aperture, e.g. 800/50 = 16 and 2000/203 ≈ 9.9. The first two rows
	 * do not fit that relation, so fRatio is stored as given, not derived.
	 */
	public TelescopeSpec[][] entries={
			{//REF 
				new TelescopeSpec("ARENA 8X21(Binoculars)","",8.0f,6.3f,47.5f,0,0),
				new TelescopeSpec("ASCOT ZR7X50(Binoculars)","",7.0f,6.4f,44.8f,0,0),
				
				new TelescopeSpec("STAR PAL 50L","",50,800.0f,16.0f,0,0),
				new TelescopeSpec("STAR PAL 60L","",60,910,15.0f,0,0),
												
				new TelescopeSpec("A70Lf","",70,900.0f,12.9f,0,0),
				new TelescopeSpec("A80Mf","",80,910.0f,11.4f,0,0),
				
				new TelescopeSpec("R130Sf","",130,650,5.0f,0,0),
				
				new TelescopeSpec("A81M","",81,910.0f,11.2f,0,0),
				new TelescopeSpec("A105M","",105,1000.0f,9.5f,0,0),
				
				new TelescopeSpec("ED80Sf","",80,600.0f,7.5f,0,0),
				new TelescopeSpec("SD81S","",81,625.0f,7.7f,0,0),
				new TelescopeSpec("SD103S","",103,795.0f,7.7f,0,0),
				new TelescopeSpec("SD115S","",115,890.0f,7.7f,0,0),
				new TelescopeSpec("AX103S","",103,825.0f,8.0f,0,0),
				
				new TelescopeSpec("VMC95L","",95,1050,11.1f,0,0),
				new TelescopeSpec("VMC110L","",110,1035,9.4f,0,0),
				new TelescopeSpec("VMC200L","",200,1950.0f,9.75f,0,0),
				
				new TelescopeSpec("VMC260L","",260,3000.0f,11.5f,0,0),
								
				new TelescopeSpec("VC200L","",200,1800.0f,9.0f,0,0),
				
				new TelescopeSpec("R200SS","",200.0f,800.0f,4.0f,0,0),
				new TelescopeSpec("VSD100F3.8","",100.0f,380.0f,3.8f,0,0),
				new TelescopeSpec("FL55SS","",55.0f,303f,5.5f,0,0),
			},
			{//SCT
				new TelescopeSpec("C5 SCT OTA","",125.0f,1250f,10.0f,6,1),
				new TelescopeSpec("C6 SCT OTA","",150.0f,1500f,10.0f,6,1),
				new TelescopeSpec("C8 SCT OTA","",203.0f,2000.0f,9.9f,6,1),
				new TelescopeSpec("C9.25 SCT OTA","",235.0f,2350.0f,10.0f,6,1),
				new TelescopeSpec("C14 SCT OTA","",355.0f,3910f,11.0f,7,1),
			
				new TelescopeSpec("8 RASA OTA","",203.0f,400f,2.0f,0,1),
				new TelescopeSpec("11 RASA OTA","",279.0f,620f,2.2f,0,1),
				
				new TelescopeSpec("EdgeHD800" ,"",203.0f,2000.0f,9.9f,7,1),
				new TelescopeSpec("EdgeHD925" ,"",235.0f,2350.0f,10.0f,8,1),
				new TelescopeSpec("EdgeHD1100","",279.0f,2800.0f,10.0f,6,1),
				new TelescopeSpec("EdgeHD1400","",355.0f,3910f,11.0f,0,1),
						
				new TelescopeSpec("C90 Mak Spotting Scope","",90.0f,1250,13.9f,0,1),				
				//FCD
				new TelescopeSpec("ED102 FCD-100","",102.0f,714,7.0f,0,2),
				new TelescopeSpec("ED80 FCD-100","",80.0f,480,6.0f,0,2),
				new TelescopeSpec("AR102 Air-Spaced","",102,663,6.5f,0,2),
			}
	};
	
	/**
	 * The constructor copies each argument into its field, with aname and anote going to name and
	 * note.
	 */
	public class TelescopeSpec{
		public String name;
		public String note;
		public float aperture;
		public float focalLength;
		public float fRatio;
		/**
		 * The values used in the table are 0, 6, 7 and 8.
		 */
		public int variant;
		public int category;
		
		public TelescopeSpec(String aname,String anote,float aperture,float focalLength,float fRatio,int variant,int category){
			name=aname;
			note=anote;
			this.aperture=aperture;
			this.focalLength=focalLength;
			this.fRatio=fRatio;
			this.variant=variant;
			this.category=category;
		}
	}
}
