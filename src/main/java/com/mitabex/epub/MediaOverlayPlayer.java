/*
 * Tracks media-overlay playback across the two pages of a spread. loadSmil parses each side's SMIL
 * document, tags every par with the manifest item and fragment it points at, and records the clip
 * end times of each audio file. findParToPlay then picks the par to play by matching those tags
 * against the host view's fragment data for the current page, walking the SMIL tree forward or
 * backward and skipping pars whose epub:type is excluded. setupSubtitles turns the clip ends of
 * the current audio source into a SubRip track on the MediaPlayer. The onLeft flag selects which
 * side's documents, pars and clip ends these steps use.
 */
package com.mitabex.epub;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;

import com.mitabex.epub.model.PackageDocument;
import com.mitabex.epub.model.attr.PageProgressionDirection;
import com.mitabex.epub.model.attr.RenditionLayout;

import common.core.util.Analytics;
import common.core.util.TextUtils2;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

class MediaOverlayPlayer {
        EpubProvider resolver;
        MediaPlayer player;
        /**
         * Manifest item of the left-side SMIL document; its href is the base for resolving audio
         * and text paths, so it must be set before loadSmil runs for that side.
         */
        PackageDocument.Manifest.ManifestItem2 leftItem;
        PackageDocument.Manifest.ManifestItem2 rightItem;
        Document leftDocument;
        Document rightDocument;
        NodeList leftPars;
        NodeList rightPars;
        /**
         * Spine item whose manifest id a par's namo_mo_item attribute must equal for findParToPlay
         * to start from that par.
         */
        PackageDocument.Spine.SpineItem2 leftMediaItem;
        PackageDocument.Spine.SpineItem2 rightMediaItem;
        /**
         * Temporary SubRip file written by setupSubtitles in the external cache dir; it is
         * replaced on each call and deleted in dispose.
         */
        File subtitleFile;
        String currentSource;
        int lastPosition;
        /**
         * Position in ms passed to seekTo by resumeSeek; reset sets it and lastPosition to -1.
         */
        int seekPosition;
        boolean preparing;
        /** True while the overlay plays, so it can be stopped (isMediaPlaying, toggleMediaOverlay). */
        boolean stoppable;
        boolean ready = false;
        boolean seekPending;
        boolean paused;
        boolean ended;
        boolean hasLeft;
        boolean hasRight;
        /**
         * Selects the left side (top frame data) or the right side (bottom frame data) for pars,
         * clip ends and fragments.
         */
        boolean onLeft;
        Element currentPar;
        Element targetPar;
        String currentFragment;
        /**
         * Frame data of the chosen side, keyed by fragment id; findParToPlay takes the first or
         * last key in iteration order, and reset clears it so it is fetched again.
         */
        Map<String, JSONObject> fragments;
        boolean searching = true;
        /**
         * Maps a resolved document href to its manifest item; a par is tagged only if its text
         * target is a key here, so this must be filled before loadSmil.
         */
        Map<String, PackageDocument.Manifest.ManifestItem2> itemsByHref = new HashMap<String, PackageDocument.Manifest.ManifestItem2>();
        /**
         * epub:type values whose pars findParToPlay passes over; it must be non-null once a par is
         * reached, and empty entries never match.
         */
        String[] epubTypes;
        EpubController host;
        /**
         * Maps an audio source path to its clip end times in ms for the left SMIL; null when that
         * document had no audio elements.
         */
        Map<String, HashSet<Integer>> leftClipEnds;
        Map<String, HashSet<Integer>> rightClipEnds;
        PackageDocument.Manifest.ManifestItem2 subtitleItem;

        int errorCount = 0;

        MediaOverlayPlayer(EpubProvider resolver, EpubController host) {
            this.resolver = resolver;
            this.host = host;
        }

        private void logState() {
            Analytics.log("mediaOverlay", "current par : " + currentPar);
            Analytics.log("mediaOverlay", "current fragment : " + currentFragment);
            Analytics.log("mediaOverlay", "target par : " + targetPar);
        }

        /**
         * Clears all per-spread SMIL state so the next loadSmil calls start fresh; the player,
         * onLeft, currentFragment and the subtitle file are kept.
         */
        void reset() {
            this.leftDocument = null;
            this.rightDocument = null;
            this.leftItem = null;
            this.rightItem = null;
            this.leftMediaItem = null;
            this.rightMediaItem = null;
            this.leftPars = null;
            this.rightPars = null;
            this.hasLeft = false;
            this.hasRight = false;
            this.targetPar = null;
            this.fragments = null;
            this.seekPosition = -1;
            this.lastPosition = -1;
        }

        void releasePlayer() {
            if (this.player != null) {
                this.player.release();
            }
            this.player = null;
        }

        /**
         * Frees per-spread state, then the native player, then the temporary subtitle file; the
         * resolver reference is dropped as well.
         */
        void dispose() {
            reset();
            releasePlayer();
            if (this.subtitleFile != null) {
                this.subtitleFile.delete();
            }
            this.subtitleFile = null;
            this.resolver = null;
        } 
        
        /**
         * addTimedTextSource and getTrackInfo need API level 16, hence the lint suppression. Cue
         * boundaries come from the clip ends of currentSource: -1 becomes duration-1, then
         * duration-1 and a far later time are appended, and the sorted list gives one cue per
         * adjacent pair, with its start time in ms as the text. Example: ends {5000, 2000, -1}
         * with duration 8000 give [2000, 5000, 7999, 7999, 212400000], so the cues are 2000-5000
         * '2000', 5000-7999 '5000', 7999-7999 '7999' and 7999-212400000 '7999'.
         */
        @SuppressLint( "NewApi")
        void setupSubtitles(){
        	try {
				if (this.subtitleFile != null) {
					this.subtitleFile.delete();
					this.subtitleFile = null;
				}
				// The side's map is null when its SMIL had no audio elements (see loadSmil), and
				// then no new file is written.
				Map<String, HashSet<Integer>> clipEnds = (onLeft?this.leftClipEnds:this.rightClipEnds);

				if (clipEnds != null) {
					List<Integer> clipSorted = new ArrayList<Integer>(onLeft?this.leftClipEnds.get(this.currentSource):this.rightClipEnds.get(this.currentSource));
					for (int j = 0; j < clipSorted.size(); j++) {
						// -1 entries are replaced by the last playable millisecond so that they
						// sort into place.
						if (clipSorted.get(j) == -1) {
							clipSorted.set(j, this.player.getDuration() - 1);
						}
					}
					clipSorted.add(this.player.getDuration() - 1);
					clipSorted.add(59 * 60 * 60 * 1000);
					Collections.sort(clipSorted);
					final StringBuffer buffer = new StringBuffer();
					// Cue numbers start at 1; cue j spans from boundary j-1 to boundary j, so the
					// stretch before the first clip end gets no cue.
					for (int j = 1, count = clipSorted.size(); j < count; j++) {
						buffer.append(j).append("\n").append(TextUtils2.formatTime(clipSorted.get(j - 1))).append(" --> ").append(TextUtils2.formatTime(clipSorted.get(j))).append("\n").append(clipSorted.get(j - 1)).append("\n\n");
					}
					final File cacheDir = this.host.getContext2().getExternalCacheDir();
					try {
						// createTempFile picks a unique name; the previous file was already
						// deleted at the top of this method.
						final File tempFile = File.createTempFile("namo_srt_temp", ".tmp", cacheDir);
						final FileWriter fileWriter = new FileWriter(tempFile);
						final BufferedWriter writer = new BufferedWriter(fileWriter);
						writer.write(buffer.toString());
						writer.close();
						this.subtitleFile = tempFile;
						// Records which side's item the current file was built for.
						this.subtitleItem = (onLeft?this.leftItem:this.rightItem);
					} catch (IOException e) {
					}
				}
				// Exceptions anywhere in this method are swallowed, so subtitle setup never
				// propagates an error to its caller.
				this.player.addTimedTextSource(this.subtitleFile.getAbsolutePath(), MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
				// selectTrack is called for each timed-text track in the list.
				for (int index = 0; index < this.player.getTrackInfo().length; index++) {
					if (this.player.getTrackInfo()[index].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
						this.player.selectTrack(index);
					}
				}
			} catch (Exception e) {
			}
        }


        /**
         * seekPending is raised before seekTo starts the asynchronous seek.
         */
        void resumeSeek() {
            this.seekPending = true;
            this.player.seekTo(this.seekPosition);
        }

        /**
         * Reads the SMIL at href as a URL, tags its pars, and stores the document, pars and
         * clip-end map on the side given by islefpage. That side's manifest item must already be
         * set, because its href resolves both text and audio paths. Parse and I/O errors
         * propagate, and the stream is closed in every case.
         */
        void loadSmil(String href,boolean islefpage) throws IOException, ParserConfigurationException, SAXException {
            Analytics.log("mediaOverlay", "setupSmil");
            URL url = new URL(href);
            InputStream stream = url.openStream();
            try {
                DocumentBuilder builders = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                PackageDocument.Manifest.ManifestItem2 item = islefpage?this.leftItem:this.rightItem;
                Document document = builders.parse(stream);
                NodeList pars = document.getElementsByTagName("par");
                setParItemAttributes(pars,islefpage);
                NodeList clipEnds = document.getElementsByTagName("audio");
                Map<String, HashSet<Integer>> value = new HashMap<String, HashSet<Integer>>();
                for(int i=0,count = clipEnds.getLength();i<count;++i) {
                    Element element = (Element)clipEnds.item(i);
                    String audioSource = TextUtils2.getAttribute(element, "src");
                    // Each audio src goes through the same resolution chain, so equal files give
                    // equal keys; setupSubtitles looks these keys up with currentSource.
                    audioSource = TextUtils2.resolvePath(item.getHref(), audioSource);
                    audioSource = TextUtils2.normalizePath(audioSource);
                    audioSource = this.resolver.resolvePath(audioSource);
                
                    if(value.get(audioSource)==null) {
                        value.put(audioSource, new HashSet<Integer>());
                    }

                    String clipEnd = TextUtils2.getAttribute(element, "clipEnd");
                    // Each source has a set, so a repeated clipEnd value for the same file counts
                    // once.
                    value.get(audioSource).add(TextUtils2.parseClockValue(clipEnd));
                }

                // An empty map is stored as null so that setupSubtitles writes no file for this
                // side.
                if(value.isEmpty()) value = null;
                if(islefpage){
                    this.leftDocument = document;
                    this.leftClipEnds = value;
                    this.leftPars = pars;
                }
                else{
                    this.rightDocument = document;
                    this.rightClipEnds = value;
                    this.rightPars = pars;
                }
            } finally {
                stream.close();
            }
        }

        /**
         * Example: src 'text/ch1.xhtml#p12' gives href 'text/ch1.xhtml' and fragment 'p12'. Only
         * the first text child counts, and pars whose resolved href is not in itemsByHref stay
         * untagged.
         */
        private void setParItemAttributes(NodeList pars,boolean islefpage) {
            Analytics.log("mediaOverlay", "setParItemAttributes");
            final int count = pars.getLength();
            for(int i=0;i<count;i++) {
                Element item = (Element)pars.item(i);
                NodeList textList = item.getElementsByTagName("text");
                if(textList.getLength() > 0) {
                    Element text = (Element)textList.item(0);
                    String href = TextUtils2.getAttribute(text, "src");
                    int posHash = TextUtils2.getAttribute(text, "src").lastIndexOf("#");
                    String fragment = null;
                    // posHash > 0 keeps a src that starts with '#' whole, with no fragment.
                    if(posHash > 0) {
                        fragment = href.substring(posHash+1);
                        href = href.substring(0, posHash);
                    }
                    // The relative href is resolved against the side's SMIL item href before the
                    // itemsByHref lookup.
                    href = TextUtils2.resolvePath((islefpage?this.leftItem:this.rightItem).getHref(), href);
                    if(this.itemsByHref.containsKey(href)) {
                        item.setAttribute("namo_mo_href", href);
                        item.setAttribute("namo_mo_item", this.itemsByHref.get(href).getId());
                        item.setAttribute("namo_mo_fragment", fragment);
                    }
                }
            }
        }

        /**
         * With par null it picks a starting par from the page state or the visible page and tests
         * that par first; with a par given it moves on from it. forward sets the direction of
         * traversal, next resumes after the par's parent, and reset works out onLeft and
         * currentFragment again. It returns the first par whose fragment has frame data and whose
         * epub:type is not excluded, or a par that has no frame data, or null when the walk leaves
         * the document.
         */
        Element findParToPlay(Element par, boolean forward, boolean next,boolean reset) {
            Analytics.log("mediaOverlay", "findParToPlay");
            logState();
            Node node = par;
            boolean moveToSibling;
            if(par == null) {
            	if(reset){
            		this.currentFragment = null;
            		if (this.host.getPageState().fragment != null) {
            			this.currentFragment = this.host.getPageState().fragment;
            			// The page-state fragment is kept only if its spine index is the secondary
            			// page's (left side) or the primary page's (right side), and that side has
            			// SMIL loaded.
            			if (this.hasLeft && this.host.getPageState().spineIndex == this.host.getCurrentView().getSecondaryPage().getIndex()) {
            				this.onLeft = true;
            			} else if (this.hasRight && this.host.getPageState().spineIndex == this.host.getCurrentView().getPrimaryPage().getIndex()) {
            				this.onLeft = false;
            			} else {
            				this.currentFragment = null;
            			}
            			this.fragments = (this.onLeft?this.host.getCurrentView().getTopFrameData():this.host.getCurrentView().getBottomFrameData());
            			// The fragment is also dropped when that side's frame data has no entry
            			// for it.
            			if (!this.fragments.containsKey(this.currentFragment)) {
            				this.currentFragment = null;
            			}
            		}
            	}
            	if (this.currentFragment == null) {
            		if (reset) {
            			// Without a fragment, reset picks the side by reading direction: in LTR,
            			// forward starts on the left and backward on the right, and RTL is the
            			// reverse; when only one side is loaded, that side is used.
            			if (this.hasLeft && this.hasRight) {
            				if (this.host.getViewState().progressionDirection == PageProgressionDirection.LTR) {
            					this.onLeft = forward;
            				}
            				else {
            					this.onLeft = !forward;
            				}
            			}
            			else {
            				if (this.hasLeft) {
            					this.onLeft = true;
            				}
            				else {
            					if (this.hasRight) {
            						this.onLeft = false;
            					}
            				}
            			}
            		}
            		this.fragments = (this.onLeft?this.host.getCurrentView().getTopFrameData():this.host.getCurrentView().getBottomFrameData());
            		Analytics.log("mediaOverlay", "isOnLeft : " + this.onLeft);
            		if (this.host.getCurrentView().getCurrentSpread().getLayout() == RenditionLayout.PRE_PAGINATED) {
            			// first fragment when going forward, last one otherwise
            			for (String fragment : this.fragments.keySet()) {
            				this.currentFragment = fragment;
            				if (forward) {
            					break;
            				}
            			}
            		}
            		else {
            			for (String fragment : this.fragments.keySet()) {
            				// A reflowable fragment counts when its page lies in the visible
            				// window, from progress*pageCount up to that value plus currentPage.
            				// Example: progress 0.5, pageCount 20 and currentPage 2 give pages 10
            				// and 11; forward keeps the first such key, backward the last.
            				if (this.fragments.get(fragment).optInt("page") >= this.host.getCurrentView().getReaderState().progress * this.host.getCurrentView().getPageCount() && this.fragments.get(fragment).optInt("page") < this.host.getCurrentView().getReaderState().progress * this.host.getCurrentView().getPageCount() + this.host.getCurrentView().getCurrentPage()) {
            					this.currentFragment = fragment;
            					if (forward) {
            						break;
            					}
            				}
            			}
            			// In RTL with both sides loaded, a fragment past the first visible page
            			// moves playback to the left side.
            			if ( this.hasLeft && this.hasRight && this.host.getViewState().progressionDirection == PageProgressionDirection.RTL && this.fragments.get(this.currentFragment) != null && this.fragments.get(this.currentFragment).optInt("page") > this.host.getCurrentView().getReaderState().progress * this.host.getCurrentView().getPageCount()) {
            				this.onLeft = true;
            			}
            		}
            	}

                // The starting par is the first one on the chosen side tagged with currentFragment
                // and with the side's media item id; moveToSibling false makes the walk test it
                // before moving.
                for(int i=0,count =(this.onLeft?this.leftPars:this.rightPars).getLength();i<count;i++) {
                    Element item = (Element)(this.onLeft?this.leftPars:this.rightPars).item(i);
                    if(item.getAttribute("namo_mo_fragment").equals(this.currentFragment) && item.getAttribute("namo_mo_item").equals((this.onLeft?this.leftMediaItem:this.rightMediaItem).getManifestItem().getId())) {
                        par = item;
                        node = par;
                        break;
                    }
                }
                moveToSibling = false;
            }
            else {
                moveToSibling = true;
            }

            // Filled here when a par was given, since reset may have cleared it.
            if(this.fragments == null) {
                this.fragments = (this.onLeft?this.host.getCurrentView().getTopFrameData():this.host.getCurrentView().getBottomFrameData());
            }

            // with next the walk starts at the parent of the par and does not enter it again
            boolean descend;
            if (next) {
                node = par.getParentNode();
                descend = false;
            }
            else {
                descend = true;
            }

            // Pre-order walk: it enters children while descend allows (first child going forward,
            // last child going backward), and otherwise steps to a sibling. At the end of a
            // sibling run it climbs to the parent with descend off, so the parent's children are
            // not visited again. Climbing above the document gives null and ends the walk.
            while (node != null) {
                if(moveToSibling) {
                    if(descend && node.getChildNodes().getLength() > 0) {
                        if(forward) {
                            node = node.getFirstChild();
                        }
                        else {
                            node = node.getLastChild();
                        }
                        moveToSibling = true;
                    }
                    else {
                        if(forward) {
                            if(node.getNextSibling() == null) {
                                node = node.getParentNode();
                                descend = false;
                                continue;
                            }
                            else {
                                node = node.getNextSibling();
                                descend = true;
                            }
                        }
                        else {
                            if(node.getPreviousSibling() == null) {
                                node = node.getParentNode();
                                descend = false;
                                continue;
                            }
                            else {
                                node = node.getPreviousSibling();
                                descend = true;
                            }
                        }
                        moveToSibling = true;
                    }
                }
                if(node == null) break;

                if("par".equalsIgnoreCase(node.getNodeName())) {
                    this.currentFragment = ((Element)node).getAttribute("namo_mo_fragment");
                    JSONObject fragmentInfo = this.fragments.get(this.currentFragment);
                    // A par with no frame data stops the walk and is returned as is, with
                    // currentFragment already set to its fragment.
                    if(fragmentInfo == null) {
                        break;
                    }
                    // pars whose epub:type is listed in epubTypes are skipped
                    boolean isTextFragment = false;
                    for(int i=0;i<this.epubTypes.length;i++) {
                        if(!TextUtils2.isEmpty(this.epubTypes[i]) && this.epubTypes[i].equals(fragmentInfo.isNull("epub:type")?null:fragmentInfo.optString("epub:type"))) {
                            isTextFragment = true;
                            break;
                        }
                    }
                    if(!isTextFragment) {
                        break;
                    }
                }
                moveToSibling = true;
            }
            // Set before the single return, whatever was found.
            this.searching = true;
            return (Element)node;
        }
    }
