package com.mitabex.epub.model;

import common.core.util.TextUtils2;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits an epubcfi string into a base path and optional start and end paths. The start and end
 * paths exist only for the comma-separated range form.
 */
public class EpubCFI implements Comparable<EpubCFI>{

	private CfiPath basePath;
	private CfiPath startPath;
	private CfiPath endPath;
	private String cfiString;
	private String simplifiedPath;
	
	/**
	 * The escaped brackets "^[" and "^]" are removed first, so that an escaped "]" cannot end an
	 * assertion early. For example, "/4[chap01]!/2" becomes "/4!/2".
	 */
	public static String stripAssertions(String cfi) {
    	return cfi.replaceAll("\\^(\\[|\\])", "").replaceAll("\\[[^\\]]*\\]", "");
    }
	
	public EpubCFI(String cfi) throws EpubCFIException {
		
		try {
			String startPathString = null;
			String endPathString = null;
			String basePathString = null;
			
			// Null or empty input is rejected here as an EpubCFIException.
			if (TextUtils2.isEmpty(cfi)) {
				throw new EpubCFIException(new NullPointerException());
			}
			
			if (cfi.startsWith("epubcfi")) {
				
				// epubcfi('...') 형태는 따옴표를 제거한다.
				if (cfi.startsWith("epubcfi('") && cfi.endsWith("')")) {
					// "epubcfi('" is 9 characters, so only the quote pair is dropped and the plain
					// form remains.
					cfi = "epubcfi(" + cfi.substring(9, cfi.length()-2) + ")";
				}
				
				cfiString = cfi;
				// Drops the 8-character "epubcfi(" prefix and the final ")".
				cfi = cfi.substring(8, cfi.length()-1);
				// "^[" and "^]" become "xx" so that the masked copy keeps the same length as cfi.
				// The indexes measured on it can then be used to cut cfi itself. Masking the
				// assertions also keeps commas inside brackets from splitting the string.
				String canonicalCfi = cfi.replaceAll("\\^(\\[|\\])", "xx");
				Pattern pattern = Pattern.compile("\\[[^\\]]*\\]");
				Matcher matcher = pattern.matcher(canonicalCfi);
				StringBuffer fixedCfi = new StringBuffer();
				while (matcher.find()) {
					// 대괄호와 그 내용의 각 문자를 "x"로 대체하여 길이를 유지한 채 처리하기 쉽게한다.
					// Every character of the square brackets and their content is replaced by "x", keeping the length, so that they can be handled easily.
					String match = matcher.group();
					matcher.appendReplacement(fixedCfi, Matcher.quoteReplacement(match.replaceAll(".", "x")));
				}
				matcher.appendTail(fixedCfi);
				// 쉼표로 분리하면 어간(stem) 경로, 시작 경로, 끝 경로가 나옴
				String[] parts = fixedCfi.toString().split(",");
				// "," 이전의 부분이 basePath임.
				basePathString = cfi.substring(0, parts[0].length()).trim();
				// For "/6/4!/2,/1:0,/3:5" the part lengths are 7, 4 and 4. Start is substring(8,
				// 12) = "/1:0" and end is substring(13, 17) = "/3:5".
				if (parts.length > 1) {
					// parts[0].length() + 1 = 단어 길이 + 1 (","를 더해줌)
					// parts[0].length() + parts[1].length() + 1 = parts[0] + parts [1] + "," -> 즉 시작 부분 끝까지임.
					startPathString = cfi.substring(
							
							parts[0].length() + 1, 
							parts[0].length() + parts[1].length() + 1);
				}
				//2 길이 : parts[0] + parts[1] = 처음 부터 startPath 끝 까지 +2(","2추가됨) = 끝 부분의 시작.
				if (parts.length > 2) {
					endPathString = cfi.substring(
						parts[0].length() + parts[1].length() + 2,
						parts[0].length() + parts[1].length() + parts[2].length() + 2);
				}
			}else {
				// Without the prefix, the whole string is the base path and there is no start or
				// end path.
				cfiString = "epubcfi("+cfi+")";
				basePathString = cfi;
			}
			
			// 전체 cfi에서 assertions([...]) 부분을 제거한 형태를 담아둔다.
			simplifiedPath = stripAssertions(cfiString);
			
			basePath = new CfiPath(basePathString);
			
			// If the last step in the base path isn't indirect, remove whatever comes after the first indirect
			// step from the base path, adding whatever was removed to the start of each specified path.
			if (startPathString != null && !basePath.getSteps().getLast().indirect) {
				
				// This rewrites basePath in place. With base "/6/4!/2" and start "/1:0", the base
				// becomes "/6/4!" and the start becomes "/2/1:0". An empty base path makes getLast
				// throw, which surfaces as EpubCFIException.
				String relPath = basePath.trimAfterIndirect();
				startPathString = relPath + startPathString;
				if(endPathString != null)
					endPathString = relPath + endPathString;
			}
			
			if (startPathString != null) {
				startPath = new CfiPath(startPathString);
			}
			if (endPathString != null) {
				endPath = new CfiPath(endPathString);
			}
		} catch (EpubCFIException e) {
			// Already-typed exceptions pass through unwrapped. Everything else, such as substring
			// index errors, is wrapped once.
			throw e;
		} catch (Exception e) {
			throw new EpubCFIException(e);
		}
	}
	
	/**
	 * Only base paths are compared. A missing base path on either side gives false.
	 */
	public boolean matchesLocation(EpubCFI spineIndexCfi) {
		return (this.basePath != null && 
				spineIndexCfi != null && 
				spineIndexCfi.getBasePath() != null) ? 
						this.basePath.matches(spineIndexCfi.getBasePath()) : 
							false;
	}

	public CfiPath getBasePath() {
		return basePath;
	}
	
	public String getStartPath() {
		// Without a start path, this returns the base steps after its first indirect step, which
		// is empty if the base has no indirect step.
		return (startPath != null) ? startPath.toString() : basePath.getJoinedSteps();
	}
	
	@Override
	public String toString() {
		return cfiString;
	}
	
	public String getEndPath() {
		return (endPath != null) ? endPath.toString() : null;
	}
	
	public static class EpubCFIException extends Exception {
		private static final long serialVersionUID = 1L;
		
		public EpubCFIException(Throwable e) {
			super(e);
		}
	}
	
	public static class CfiPath {
		
		// All the steps in the path (steps are the textual segments delimited by slashes).
		private LinkedList<CfiStep> steps;
		
		// The specified path, without assertions.
		private String path;
		
		// A string which contains only the steps after the first indirect step.
		// If there were no indirect steps, this string is empty.
		private String joinedSteps;
		
		// The source string for this path.
		private String source;
		
		/**
		 * Empty parts are skipped, so the leading "/" and any "//" produce no steps. Each step
		 * keeps its "/" prefix.
		 */
		public CfiPath(String path) throws EpubCFIException {
			
			try {
				source = path;
				this.path = EpubCFI.stripAssertions(path);
				steps = new LinkedList<CfiStep>();
				// "/"(slash)를 delimited로  all the steps in the path
				String[] parts = path.split("/");
				
				// 비어있는 part는 건너뛴다.
				for (String aPart : parts) {
					if (!TextUtils2.isEmpty(aPart)) {
						steps.add(new CfiStep("/"+aPart));
					}
				}
				
				StringBuilder sb = new StringBuilder();
				boolean foundIndirect = false;
				// The string will start after the first indirect step (or it'll be empty if there wasn't an indirect step).
				for (CfiStep aStep : steps) {
					// The first indirect step itself is excluded. For example, "/6/4!/2/1" gives
					// "/2/1".
					if (!foundIndirect && aStep.indirect) {
						foundIndirect = true;
					} else if (foundIndirect) {
						sb.append(aStep.getSource());
					}
				}
				joinedSteps = sb.toString();
			} catch (EpubCFIException e) {
				throw e;
			} catch (Exception e) {
				throw new EpubCFIException(e);
			}
		}
		
		/**
		 * Keeps the steps up to and including the first indirect one, and rebuilds source and path
		 * from them. It returns the previous joinedSteps. With no indirect step all steps stay and
		 * "" is returned.
		 */
		public String trimAfterIndirect() {
			String originalString = joinedSteps;
			
			source = "";
			path = "";
			joinedSteps = "";
			
			int indirectIndex = 0;
			for (int i = 0; i < steps.size(); i++) {
				CfiStep step = steps.get(i);
				source += step.getSource();
				path += step.getPath();
				indirectIndex = i;
				if(step.indirect)
					break;
			}
			int removeCount = steps.size() - 1 - indirectIndex;
			for (int i = 0; i < removeCount; i++) {
				steps.removeLast();
			}
			
			return originalString;
		}

		public LinkedList<CfiStep> getSteps() {
			return steps;
		}

		public String getJoinedSteps() {
			return joinedSteps;
		}
		
		@Override
		public String toString() {
			return source;
		}
		
		/**
		 * Indexes are compared step by step up to this path's first indirect step. The result is
		 * true only if the other path has an indirect step with the same index at that position. A
		 * path with no indirect step never matches.
		 */
		public boolean matches(CfiPath pathToMatch) {
			boolean matchfalse = false;
			LinkedList<CfiStep> pathToMatchSteps = pathToMatch.getSteps();
			for (int i = 0; i < steps.size(); i++) {
				// If the other path runs out of steps first, there is no match.
				if (i >= pathToMatchSteps.size()) {
	                return false;
	            }
				CfiStep step = steps.get(i);
				CfiStep pathStep = pathToMatchSteps.get(i);
				if (step.indirect) {
					return (pathStep.indirect && step.index == pathStep.index) ? true : matchfalse;
				} else if (step.index != pathStep.index) {
					return false;
				}
			}
			return false;
		}
	}
	
	public static class CfiStep {
		private String source;
		private String assertion;
		private String path;
		private int index;
		private int offset;
		private boolean indirect;
		private float rangeOffset;
		private float spatialX;
		private float spatialY;
		
		public CfiStep(String step) throws EpubCFIException {
			
			try {
				
				if (step.indexOf("/") != 0) {
					throw new IllegalArgumentException();
				}
				
				source = step;
				
				if (step.contains("[") && step.contains("]")) {
					// The assertion spans from the first "[" to the last "]".
					assertion = step.substring(step.indexOf("[") + 1, step.lastIndexOf("]"));
				}
				
				path = EpubCFI.stripAssertions(step);
				
				String stepWithoutAssertion = path;
				// The "!" is checked after assertions are stripped, so "/4[x]!" is still indirect.
				if (stepWithoutAssertion.charAt(stepWithoutAssertion.length() - 1) == '!') {
					indirect = true;
					stepWithoutAssertion = stepWithoutAssertion.substring(0, stepWithoutAssertion.length()-1);
				}
				Pattern pattern = Pattern.compile("^/(\\d+)");
				Matcher matcher = pattern.matcher(stepWithoutAssertion);
				// A step without a leading number is rejected as an EpubCFIException.
				if (matcher.find()) {
					index = Integer.parseInt(matcher.group(1));
				} else {
					throw new IllegalArgumentException();
				}
				stepWithoutAssertion = stepWithoutAssertion.substring(matcher.group().length());
				pattern = Pattern.compile("^:(\\d+)");
				matcher = pattern.matcher(stepWithoutAssertion);
				if (matcher.find()) {
					offset = Integer.parseInt(matcher.group(1));
					stepWithoutAssertion = stepWithoutAssertion.substring(matcher.group().length());
				}
				// The fraction is optional, and "5." is also accepted.
				pattern = Pattern.compile("^~(\\d+\\.?\\d*)");
				matcher = pattern.matcher(stepWithoutAssertion);
				if (matcher.find()) {
					rangeOffset = Float.parseFloat(matcher.group(1));
					stepWithoutAssertion = stepWithoutAssertion.substring(matcher.group().length());
				}
				pattern = Pattern.compile("^@(\\d+\\.?\\d*):(\\d+\\.?\\d*)");
				matcher = pattern.matcher(stepWithoutAssertion);
				if (matcher.find()) {
					spatialX = Float.parseFloat(matcher.group(1));
					spatialY = Float.parseFloat(matcher.group(2));
					stepWithoutAssertion = stepWithoutAssertion.substring(matcher.group().length());
				}
			} catch (Exception e) {
				throw new EpubCFIException(e);
			}
		}
		
		public boolean isIndirect() {
			return indirect;
		}
		
		public String getPath() {
			return path;
		}
		
		@Override
		public String toString() {
			return source;
		}
		
		public String getAssertion() {
			return assertion;
		}
		
		public String getSource() {
	        return source;
	    }

	}

	@Override
	public int compareTo(EpubCFI another) {
		return 0;
	}
}
